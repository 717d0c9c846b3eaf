package com.welrario.gangugu.domain.repository

/** Google 로그인 결과. 신규 가입 여부 등 부가 정보 포함 */
data class GoogleSignInResult(
    val isNewUser: Boolean,
    val email: String?
)
