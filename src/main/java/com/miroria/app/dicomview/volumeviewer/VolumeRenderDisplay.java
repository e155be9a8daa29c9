package com.miroria.app.dicomview.volumeviewer;

/**
 * Stand-in: the type of a rendered (3D) display of the volume, which the export listener tells
 * apart from the slice displays. No renderer is part of the program, so nothing implements it.
 */
interface VolumeRenderDisplay
{
}
