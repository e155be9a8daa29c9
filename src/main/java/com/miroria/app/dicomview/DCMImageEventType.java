package com.miroria.app.dicomview;

/** The kinds of DCMImageEvent. */
public enum DCMImageEventType { IMAGE_LOADED, FRAME_LOADED }
