package com.lib.base.annotation

/**
 * Marks a class whose members are read by name (Gson beans, JS bridge data), so a shrinker must
 * keep them.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class NotProguard
