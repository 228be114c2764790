package com.elvatro.MobiBarcodeGenerator.gifView;

/**
 * Listener called with the parse status and a frame index.
 */
public interface GifAction
{
	/** Callback reporting the GIF parsing status.
	 */
    public void parseOk(boolean parseStatus, int frameIndex);
}
