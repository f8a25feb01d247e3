/*
 * Declares TransactionStateManager as a class with no members or behaviour.
 */
package io.weldaria.softpos.reader_ui

class TransactionStateManager {}
