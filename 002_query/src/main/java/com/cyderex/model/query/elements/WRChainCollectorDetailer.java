/*
 * Plugs WRChainCollector elements into the shared collector detailer and supplies, through
 * enumerateParameters, the parameters of the given collector.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.elements.WRChainCollectorElements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("WRChainCollector")
public class WRChainCollectorDetailer extends AbstractWRCollectorDetailer {

    public WRChainCollectorDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    /**
     * Parameters are looked up by WRChainCollectorElements for the collector passed in, not
     * necessarily elem.
     */
    @Override
    protected Iterable<Element> enumerateParameters(Element collector) {
        return WRChainCollectorElements.getParameters(collector);
    }
}
