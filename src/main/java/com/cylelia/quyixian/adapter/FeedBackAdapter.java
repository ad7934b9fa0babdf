package com.cylelia.quyixian.adapter;

/**
 * FeedBackActivity only declares a field of this type; nothing makes one.
 */
public class FeedBackAdapter {
}
