/*
 * Describes SuccessEvent elements as action events that add a teleport target to the enclosing
 * action's success port.
 */
package com.cyderex.model.query.elements;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.cyderex.model.FlowType;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.query.Explorer;

import org.dom4j.Element;

@DetailedElement("SuccessEvent")
public class SuccessEventDetailer extends AbstractActionEventDetailer {

    public SuccessEventDetailer(Element elem, Explorer explorer) {
        super(elem, explorer);
    }

    /**
     * Inside an action definition, a success event with no exiting non-data flows teleports to the
     * default success port definition, whether or not anything enters it. Otherwise the set is
     * empty.
     */
    @Override
    public Iterable<Element> getOutgoingTeleportTargets() {
        Element actionDef = MElements.getClosestActionDefinition(elem).orNull();
        if (actionDef != null) {
            boolean hasExitingChainFlows = !Iterables.isEmpty(explorer.intModel().getExitingFlows(elem, FlowType.NOT_DATA));
            if (!hasExitingChainFlows) {
                return ImmutableSet.of(explorer.intModel().getDefaultSuccessPortDefinition(actionDef));
            }
        }
        return ImmutableSet.of();
    }

}
