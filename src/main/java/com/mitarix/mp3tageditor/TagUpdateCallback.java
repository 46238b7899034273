/*
 * An empty interface that declares no methods to implement.
 */
package com.mitarix.mp3tageditor;

public interface TagUpdateCallback {}
