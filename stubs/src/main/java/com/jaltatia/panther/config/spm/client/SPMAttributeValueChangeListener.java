/* Stand-in for the maker's SPM configuration client (not served by any registry): told of changed attributes. */
package com.jaltatia.panther.config.spm.client;

import java.util.Properties;

public interface SPMAttributeValueChangeListener
{
    void attributeChanged(Properties changedAttributes);
}
