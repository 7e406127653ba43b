/*
 * Base for controllers; getClass() names each logger after the concrete subclass.
 */
package com.ym.tlifang.api.controller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseController {

	protected Logger logger = LoggerFactory.getLogger(getClass());
}
