package com.pribevan.mars.core.view;

/**
 * The payload of a message posted to FrameManager.getHandler(); Message.what picks the callback.
 */
public class FrameMessage {
}
