/*
 * An empty class that can only be built through its Byte overload, which ignores its argument.
 */
package io.weldaria.softpos.library

internal class healthCheck private constructor() {
    constructor(b: Byte) : this()}
