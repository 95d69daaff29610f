/*
 * Action with no members of its own; all behaviour comes from ConfluenceActionSupport.
 */
package com.alvolor.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public class MarketplacePostAction extends ConfluenceActionSupport {

}
