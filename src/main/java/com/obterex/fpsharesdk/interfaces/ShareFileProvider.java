package com.obterex.fpsharesdk.interfaces;

import androidx.core.content.FileProvider;

/**
 * The share module's own provider (authority {package}.chat.fileprovider), so that it can be
 * declared next to other FileProviders; it hands shared image files to the target app.
 */
public class ShareFileProvider extends FileProvider {
}
