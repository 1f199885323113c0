/*
 * An empty FileProvider subclass, so it behaves exactly like FileProvider under its own class
 * name.
 */
package com.valmera.krember_optom;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
