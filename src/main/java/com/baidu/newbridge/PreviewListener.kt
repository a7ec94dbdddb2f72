package com.baidu.newbridge

/**
 * Base of the big-image preview's listeners (crm.bigimage's ImagePreviewBase).
 */
open class PreviewListener
