package com.baidu.newbridge

/**
 * Base of a page's route config (BasePage); a page without one of its own gets its module's
 * default.
 */
open class BaseConfig
