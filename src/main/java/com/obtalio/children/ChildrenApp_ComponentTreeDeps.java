/*
 * Empty class with no members, fields or methods to call.
 */
package com.obtalio.children;

public final class ChildrenApp_ComponentTreeDeps {
}
