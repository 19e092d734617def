/*
 * Gson fills the fields from one page's JSON. A field missing from the JSON keeps its default: 0,
 * null or an empty list.
 */
package com.raltetia.sectormentor.network.responses

/**
 * One page of a paged list: count is the total over all pages, next the URL of the following page
 * (null on the last one; its "page" query parameter is what the next request sends) and results
 * the items of this page.
 */
class PaginatedResponse<T> {
    var count: Int = 0
    var next: String? = null
    var results: List<T> = emptyList()
}
