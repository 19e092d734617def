package com.raltetia.sectormentor.network

/**
 * Marks a model field that stays local: RestClient's Gson leaves it out of request bodies. It is
 * still read from responses, so a server value (e.g. an id) fills it when present.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ExcludeFromJsonSerialisation
