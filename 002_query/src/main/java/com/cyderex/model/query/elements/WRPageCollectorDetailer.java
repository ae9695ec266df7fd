/*
 * Plugs WRPageCollector elements into the shared collector detailer and takes their parameters
 * from WRPageCollectorElements. It answers false to the history, context-free and multi-condition
 * queries regardless of the element's flows or parameters.
 */
package com.cyderex.model.query.elements;

import com.cyderex.model.elements.WRPageCollectorElements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("WRPageCollector")
public class WRPageCollectorDetailer extends AbstractWRCollectorDetailer {

    public WRPageCollectorDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    @Override
    public boolean isHistory() {
        return false;
    }

    @Override
    public boolean isContextFree() {
        return false;
    }

    @Override
    public boolean isMultiCondition() {
        return false;
    }

    /**
     * The lookup uses the collector argument, which may differ from elem.
     */
    @Override
    protected Iterable<Element> enumerateParameters(Element collector) {
        return WRPageCollectorElements.getParameters(collector);
    }
}
