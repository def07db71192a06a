package com.mellanix.commonlibrary.base;

/**
 * Marker of an MVP model: the data calls a presenter makes.
 */
public interface BaseModel {
}
