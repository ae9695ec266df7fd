/*
 * Static helpers for ServiceView elements that reach the enclosing web model and the ServicePort
 * and Job children; each accessor validates its argument first.
 */
package com.cyderex.model.webold.elements;

import com.cyderex.commons.dom4j.Elements;
import com.cyderex.model.elements.MElements;

import org.dom4j.Element;

public class ServiceViewElements extends MElements {
  ServiceViewElements() { }

  public static boolean is(Element element) {
    return "ServiceView".equals(element.getName());
  }

  public static void checkArgument(Element element) {
    doCheckArgument(is(element), element, "service view");
  }

  public static Element getWebModel(Element serviceView) {
    checkArgument(serviceView);
    // Assumes the service view sits directly under the web model; for a detached element, dom4j
    // returns a null parent.
    return serviceView.getParent();
  }

  public static Iterable<Element> getServicePorts(Element serviceView) {
    checkArgument(serviceView);
    return Elements.elementIterable(serviceView, "ServicePort");
  }

  public static Iterable<Element> getJobs(Element serviceView) {
    checkArgument(serviceView);
    return Elements.elementIterable(serviceView, "Job");
  }
}
