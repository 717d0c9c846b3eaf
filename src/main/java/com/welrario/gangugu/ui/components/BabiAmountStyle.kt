package com.welrario.gangugu.ui.components

/**
 * 바비코인 수량 표시 (바비 아이콘 기반 수량 표시).
 *
 * 화면별 3가지 크기:
 *  - [BabiAmountStyle.Inline] (기본) — 일반 행 내 계산 결과
 *  - [BabiAmountStyle.Hero] — 결과 영역 단독 강조
 *  - [BabiAmountStyle.Reward] — 획득 보상 강조 + 등장 애니메이션 (+N)
 *
 * Reward 모드는 amount 가 변경될 때마다 짧은 pop-in 애니메이션을 발생시킴.
 */
enum class BabiAmountStyle { Inline, Hero, Reward }
