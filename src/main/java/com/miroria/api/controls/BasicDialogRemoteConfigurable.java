/*
 * Declares an empty marker interface; implementing it adds no methods.
 */
package com.miroria.api.controls;

public interface BasicDialogRemoteConfigurable
{
}
