package com.dalronor.smartspaces.sdk.internal.decorator

/**
 * Decorator object for non null instance of type [T].
 *
 * Once the [swap] function of [NullableAbstractDecorator] is called with another instance of [T], this
 * class swaps the wrapped integration with the provided instance.
 *
 * This decorator can be used when instance of type [T] is always available. This won't be the case if [T] has optional instances.
 */
abstract class AbstractDecorator<T : Any>(first: T) : NullableAbstractDecorator<T>(first) {
  override fun instance(): T {
    // Never null: the LiveData starts with a non-null first, and swap only accepts T : Any values.
    return super.instance()!!
  }
}
