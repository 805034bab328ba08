/*
 * Declares an abstract ContentProvider base that holds a per-thread transaction flag.
 */
package com.mivorio.dev888570.app1063299;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider
{
	private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
}
