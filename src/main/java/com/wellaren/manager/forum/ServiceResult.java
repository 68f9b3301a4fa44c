package com.wellaren.manager.forum;

/**
 * A reply of the forum server: whether it succeeded, its message and its data.
 */
public final class ServiceResult<T> {
	public boolean success;
	public String message;
	public T data;
}
