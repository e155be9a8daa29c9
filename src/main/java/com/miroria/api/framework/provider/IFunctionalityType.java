package com.miroria.api.framework.provider;

/** The kind of functionality that a provider gives; providers are registered under it. */
public interface IFunctionalityType {
}
