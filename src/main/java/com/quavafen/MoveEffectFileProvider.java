/*
 * A FileProvider subclass with no added behaviour; all of its URI handling is inherited.
 */
package com.quavafen;

import androidx.core.content.FileProvider;

public class MoveEffectFileProvider extends FileProvider {
}
