/*
 * Adds nothing to FileProvider; a manifest provider entry can name this class.
 */
package com.xxx.sdk.pay;

import android.support.v4.content.FileProvider;

public class XSDKInstallFileProvider extends FileProvider{
    public XSDKInstallFileProvider(){
        super();
    }
}
