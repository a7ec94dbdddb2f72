/*
 * An empty PreviewListener subclass whose constructor is visible only inside this module.
 */
package com.baidu.crm.bigimage.view

import com.baidu.newbridge.PreviewListener

class ImagePreviewBase internal constructor() : PreviewListener()
