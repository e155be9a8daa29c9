package com.miroria.api.framework.provider;

/** A module that provides a kind of functionality (an input or output module, for instance). */
public interface FunctionalityProvider {
}
