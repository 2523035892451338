// Stand-in for whatif's WhatIfInlineOnly (com.github.skydoves:whatif), public here: marks inline-only helpers.
package com.skydoves.whatif

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.BINARY)
annotation class WhatIfInlineOnly
