/*
 * Lifecycle hook that resets BrandPlugin's brands when the application starts and does nothing on
 * shutdown.
 */
package com.alvolor.admin;

import com.atlassian.config.lifecycle.LifecycleContext;
import com.atlassian.config.lifecycle.LifecycleItem;
import com.alvolor.theme.settings.BrandPlugin;

public class LifeCycle implements LifecycleItem
{

    public void shutdown(LifecycleContext context) throws Exception
    {
    }

    public void startup(LifecycleContext context) throws Exception
    {
        BrandPlugin.resetBrands();
    }

}
