/*
 * Three tiers, with ordinals in the order Free, SilverVIP, GoldVIP.
 */
package com.welrario.gangugu.core.design

enum class ThemeTier { Free, SilverVIP, GoldVIP }
