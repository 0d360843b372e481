/*
 * Empty serializable base type that ORM data objects extend.
 */
package com.lanteMex.lib.data;

import java.io.Serializable;

/** ORM DTO 基类 */
public class OrmDto implements Serializable {

	private static final long serialVersionUID = 1L;
}
