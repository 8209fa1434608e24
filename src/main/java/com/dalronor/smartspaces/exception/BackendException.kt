package com.dalronor.smartspaces.exception

/**
 * An exception that is thrown when there were problems in the backend / http communication during the execution of an operation via the SmartSpaces SDK.
 *
 * @property [httpStatusCode] The HTTP status code of the response from the backend
 * @property [detail] A detailed explanation of the error, such as: "Bad request"
 * @property [title] A short summary of the error, such as: "Generic request error"
 */
class BackendException(
    message: String,
    private val title: String,
    val detail: String,
    val httpStatusCode: Int
) : SmartSpacesSdkException(message)
