/*
 * Immutable description of one parameter binding on a flow element: where the value comes from,
 * where it goes, and the ids of the flow and of its "to" target. The two factories resolve the
 * source and target kinds from either a binding element under the flow or a source/target map.
 * They ask the explorer's interaction model whether a name denotes a session parameter on the
 * flow's target or source component. Fields that do not apply to the chosen kinds stay null.
 * equals and hashCode ignore the flow ids, and LogicBindingKey also ignores the source component
 * id, so bindings that differ only by source component can be matched.
 */
package com.cyderex.model.query;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.cyderex.model.TargetSessionParameter;
import com.cyderex.model.elements.FlowElements;

import java.util.Map;

import javax.annotation.Nullable;

import org.dom4j.Element;

public final class ParameterBindingInfo {

    /**
     * CONSTANT carries sourceValue. COMPONENT_OUTPUT carries the source component id and output
     * parameter name. SESSION_PARAMETER carries the component id and the session parameter name.
     * PARAMETER_BINDING carries the component id and the referenced binding id.
     */
    public enum SourceType {
        CONSTANT,
        COMPONENT_OUTPUT,
        SESSION_PARAMETER,
        PARAMETER_BINDING
    }

    /**
     * PASSED and VARIABLE are produced only from binding elements; auto bindings yield only
     * COMPONENT_INPUT or SESSION_PARAMETER. targetParam holds the binding id for PASSED, the
     * variable name for VARIABLE, and the target input name otherwise.
     */
    public enum TargetType {
        COMPONENT_INPUT,
        SESSION_PARAMETER,
        VARIABLE,
        PASSED
    }

    private final SourceType sourceType;
    private final TargetType targetType;
    @Nullable
    private final String sourceValue;
    @Nullable
    private final String sourceCompId;
    @Nullable
    private final String sourceParam;
    @Nullable
    private final String sourceSessionParam;
    @Nullable
    private final String sourceBindingId;
    private final String targetParam;
    @Nullable
    private final String targetSessionParam;
    /**
     * Set only for SESSION_PARAMETER targets, from the target session parameter's append flag; it
     * is null otherwise.
     */
    @Nullable
    private final Boolean appendToTargetSession;
    /**
     * Read from the flow's "id" and "to" attributes without a default, so either can be null when
     * the attribute is missing. Neither field takes part in equality.
     */
    private final String flowId;
    private final String flowTargetId;

    /**
     * Private, so instances come only from the two factories, which keep each kind's unused fields
     * null.
     */
    private ParameterBindingInfo(
            SourceType sourceType,
            TargetType targetType,
            @Nullable String sourceValue,
            @Nullable String sourceCompId,
            @Nullable String sourceParam,
            @Nullable String sourceSessionParam,
            @Nullable String sourceBindingId,
            String targetParam,
            @Nullable String targetSessionParam,
            @Nullable Boolean appendToTargetSession,
            String flowId,
            String flowTargetId) {
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.sourceValue = sourceValue;
        this.sourceCompId = sourceCompId;
        this.sourceParam = sourceParam;
        this.sourceSessionParam = sourceSessionParam;
        this.sourceBindingId = sourceBindingId;
        this.targetParam = targetParam;
        this.targetSessionParam = targetSessionParam;
        this.appendToTargetSession = appendToTargetSession;
        this.flowId = flowId;
        this.flowTargetId = flowTargetId;
    }

    /**
     * The binding's parent is taken as the flow, whose source and target components drive the
     * session-parameter lookups. Target precedence is: passing="true", then a non-empty
     * targetVariable, then a session parameter of the target component, else a plain component
     * input. Source precedence is: a non-empty sourceValue or blank="true" makes a constant;
     * otherwise a non-empty sourceParameterBinding, then a session parameter output, else a plain
     * component output.
     */
    public static ParameterBindingInfo newFromParameterBinding(Element binding, Explorer explorer) {
        Element flow = binding.getParent();

        // Absent attributes read as empty strings, which the emptiness checks below treat the same
        // as missing ones.
        String attrTarget = binding.attributeValue("target", "");
        String attrTargetVariable = binding.attributeValue("targetVariable", "");
        String attrSource = binding.attributeValue("source", "");
        String attrSourceValue = binding.attributeValue("sourceValue", "");
        String attrSourceBinding = binding.attributeValue("sourceParameterBinding", "");

        // init target
        TargetType targetType;
        String targetParam;
        String targetSessionParam;
        Boolean appendToTargetSession;
        // Only the exact string "true" enables passing. The target name is then the binding's own
        // id rather than any target attribute.
        if ("true".equals(binding.attributeValue("passing"))) {
            targetType = TargetType.PASSED;
            targetParam = binding.attributeValue("id", "");
            targetSessionParam = null;
            appendToTargetSession = null;
        } else if (!Strings.isNullOrEmpty(attrTargetVariable)) {
            targetType = TargetType.VARIABLE;
            targetParam = attrTargetVariable;
            targetSessionParam = null;
            appendToTargetSession = null;
        } else {
            Element targetComp = FlowElements.getTarget(flow);
            Optional<TargetSessionParameter> sessionParam = explorer.intModel().getInputTargetSessionParameter(
                    targetComp, attrTarget);
            if (sessionParam.isPresent()) {
                targetType = TargetType.SESSION_PARAMETER;
                targetParam = attrTarget;
                targetSessionParam = sessionParam.get().getName();
                appendToTargetSession = sessionParam.get().isAppend();
            } else {
                targetType = TargetType.COMPONENT_INPUT;
                targetParam = attrTarget;
                targetSessionParam = null;
                appendToTargetSession = null;
            }
        }

        // init source
        SourceType sourceType;
        String sourceValue;
        String sourceCompId;
        String sourceParam;
        String sourceSessionParam;
        String sourceParameterBindingId;
        // blank="true" with no sourceValue still yields CONSTANT, with an empty string as its
        // value.
        if (Strings.isNullOrEmpty(attrSourceValue) && !"true".equals(binding.attributeValue("blank"))) {
            if (!Strings.isNullOrEmpty(attrSourceBinding)) {
                sourceType = SourceType.PARAMETER_BINDING;
                sourceValue = null;
                // The referenced binding belongs to the same flow, so the flow's source component
                // is still recorded for equality and display.
                sourceCompId = FlowElements.getSource(flow).attributeValue("id", "");
                sourceParam = null;
                sourceSessionParam = null;
                sourceParameterBindingId = attrSourceBinding;
            } else {
                Element sourceComp = FlowElements.getSource(flow);
                Optional<String> sessionParam = explorer.intModel().getOutputSourceSessionParameter(sourceComp,
                        attrSource);
                if (sessionParam.isPresent()) {
                    sourceType = SourceType.SESSION_PARAMETER;
                    sourceValue = null;
                    sourceCompId = sourceComp.attributeValue("id", "");
                    sourceParam = null;
                    sourceSessionParam = sessionParam.get();
                    sourceParameterBindingId = null;
                } else {
                    sourceType = SourceType.COMPONENT_OUTPUT;
                    sourceValue = null;
                    sourceCompId = sourceComp.attributeValue("id", "");
                    sourceParam = attrSource;
                    sourceSessionParam = null;
                    sourceParameterBindingId = null;
                }
            }
        } else {
            sourceType = SourceType.CONSTANT;
            sourceValue = attrSourceValue;
            sourceCompId = null;
            sourceParam = null;
            sourceSessionParam = null;
            sourceParameterBindingId = null;
        }

        String flowId = flow.attributeValue("id");
        String flowTargetId = flow.attributeValue("to");
        // Checked only after both sides are resolved, so a passing binding that also has a
        // sourceValue or blank="true" is rejected with IllegalArgumentException.
        if (TargetType.PASSED.equals(targetType) && SourceType.CONSTANT.equals(sourceType)) {
            throw new IllegalArgumentException("Passing bindings cannot have a constant value as source");
        }

        return new ParameterBindingInfo(sourceType, targetType, sourceValue, sourceCompId, sourceParam,
                sourceSessionParam, sourceParameterBindingId, targetParam, targetSessionParam, appendToTargetSession,
                flowId, flowTargetId);
    }

    /**
     * Reads only the "target" and "source" map entries. There is no passing, variable, constant or
     * binding-reference case, so the target is a session parameter or component input and the
     * source is a session parameter or component output.
     */
    public static ParameterBindingInfo newFromAutoParameterBinding(Element flow, Map<String, String> autoBinding,
            Explorer explorer) {
        String valTarget = autoBinding.get("target");
        String valSource = autoBinding.get("source");

        Element targetComp = FlowElements.getTarget(flow);
        Optional<TargetSessionParameter> sessionParam = explorer.intModel().getInputTargetSessionParameter(targetComp,
                valTarget);
        TargetType targetType;
        String targetParam;
        String targetSessionParam;
        Boolean appendToTargetSession;
        // Same resolution as the last target branch of newFromParameterBinding, using the map's
        // target name.
        if (sessionParam.isPresent()) {
            targetType = TargetType.SESSION_PARAMETER;
            targetParam = valTarget;
            targetSessionParam = sessionParam.get().getName();
            appendToTargetSession = sessionParam.get().isAppend();
        } else {
            targetType = TargetType.COMPONENT_INPUT;
            targetParam = valTarget;
            targetSessionParam = null;
            appendToTargetSession = null;
        }

        Element sourceComp = FlowElements.getSource(flow);
        Optional<String> outputSessionParam = explorer.intModel().getOutputSourceSessionParameter(sourceComp, valSource);
        SourceType sourceType;
        String sourceValue;
        String sourceCompId;
        String sourceParam;
        String sourceSessionParam;
        String sourceBindingId;
        // Same resolution as newFromParameterBinding uses when neither a constant nor a binding
        // reference is given.
        if (outputSessionParam.isPresent()) {
            sourceType = SourceType.SESSION_PARAMETER;
            sourceValue = null;
            sourceCompId = sourceComp.attributeValue("id", "");
            sourceParam = null;
            sourceSessionParam = outputSessionParam.get();
            sourceBindingId = null;
        } else {
            sourceType = SourceType.COMPONENT_OUTPUT;
            sourceValue = null;
            sourceCompId = sourceComp.attributeValue("id", "");
            sourceParam = valSource;
            sourceSessionParam = null;
            sourceBindingId = null;
        }

        String flowId = flow.attributeValue("id");
        String flowTargetId = flow.attributeValue("to");

        return new ParameterBindingInfo(
                sourceType,
                targetType,
                sourceValue,
                sourceCompId,
                sourceParam,
                sourceSessionParam,
                sourceBindingId,
                targetParam,
                targetSessionParam,
                appendToTargetSession,
                flowId,
                flowTargetId);
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    @Nullable
    public String getSourceValue() {
        return sourceValue;
    }

    /**
     * Will return {@code null} if {@code sourceType} is {@link SourceType#CONSTANT}
     */
    @Nullable
    public String getSourceComponentId() {
        return sourceCompId;
    }

    @Nullable
    public String getSourceParam() {
        return sourceParam;
    }

    @Nullable
    public String getSourceSessionParam() {
        return sourceSessionParam;
    }

    @Nullable
    public String getSourceBindingId() {
        return sourceBindingId;
    }

    public String getTargetParam() {
        return targetParam;
    }

    @Nullable
    public String getTargetSessionParam() {
        return targetSessionParam;
    }

    @Nullable
    public Boolean isAppendToTargetSession() {
        return appendToTargetSession;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getFlowTargetId() {
        return flowTargetId;
    }

    /**
     * Compares every source and target field plus the source component id. flowId and flowTargetId
     * are not compared, so two bindings on different flows with matching fields and the same
     * source component are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ParameterBindingInfo)) {
            return false;
        }
        final ParameterBindingInfo that = (ParameterBindingInfo) obj;
        return equalsInternal(this, that, false);
    }

    @Override
    public int hashCode() {
        return hashCodeInternal(this, false);
    }

    /**
     * Returns a new wrapper around this instance. Two wrappers are equal when their infos match in
     * everything except the source component and flow ids, such as the same output name taken from
     * two different components.
     */
    public LogicBindingKey getLogicBindingKey() {
        return new LogicBindingKey(this);
    }

    /**
     * With logic true the source component id is skipped; with false it must also match. This
     * field list mirrors the one in hashCodeInternal, so any field added here must be added there
     * too, or equal objects would hash differently.
     */
    private static boolean equalsInternal(ParameterBindingInfo pb1, ParameterBindingInfo pb2, boolean logic) {
        boolean logicEqual = Objects.equal(pb1.sourceType, pb2.sourceType) &&
                Objects.equal(pb1.targetType, pb2.targetType) &&

                Objects.equal(pb1.sourceValue, pb2.sourceValue) &&
                Objects.equal(pb1.sourceParam, pb2.sourceParam) &&
                Objects.equal(pb1.sourceSessionParam, pb2.sourceSessionParam) &&
                Objects.equal(pb1.sourceBindingId, pb2.sourceBindingId) &&

                Objects.equal(pb1.targetParam, pb2.targetParam) &&
                Objects.equal(pb1.targetSessionParam, pb2.targetSessionParam) &&
                Objects.equal(pb1.appendToTargetSession, pb2.appendToTargetSession);

        if (logic) {
            return logicEqual;
        }
        if (logicEqual) {
            if (Objects.equal(pb1.sourceCompId, pb2.sourceCompId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * XORs the hashes of exactly the fields equalsInternal compares, adding the source component
     * id only in the non-logic case, so objects equal in either mode get equal hashes.
     */
    private static int hashCodeInternal(ParameterBindingInfo pb, boolean logic) {
        int logicHashCode = Objects.hashCode(pb.sourceType) ^
                Objects.hashCode(pb.targetType) ^

                Objects.hashCode(pb.sourceValue) ^
                Objects.hashCode(pb.sourceParam) ^
                Objects.hashCode(pb.sourceSessionParam) ^
                Objects.hashCode(pb.sourceBindingId) ^

                Objects.hashCode(pb.targetParam) ^
                Objects.hashCode(pb.targetSessionParam) ^
                Objects.hashCode(pb.appendToTargetSession);

        if (logic) {
            return logicHashCode;
        }
        return logicHashCode ^
                Objects.hashCode(pb.sourceCompId);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Produces a compact form such as "CompOutput:c1.out -> Param:in" or "Const:5 ->
        // Var:total". Null fields print as "null".
        switch (sourceType) {
        case CONSTANT:
            s.append("Const:");
            s.append(sourceValue);
            break;
        case COMPONENT_OUTPUT:
            s.append("CompOutput:");
            s.append(sourceCompId);
            s.append(".");
            s.append(sourceParam);
            break;
        case SESSION_PARAMETER:
            s.append("SessionParam:");
            s.append(sourceSessionParam);
            break;
        case PARAMETER_BINDING:
            s.append("Binding:");
            s.append(sourceBindingId);
            break;
        default:
            break;
        }
        s.append(" -> ");
        switch (targetType) {
        case COMPONENT_INPUT:
            s.append("Param:");
            s.append(targetParam);
            break;
        case SESSION_PARAMETER:
            s.append("Param:");
            s.append(targetParam);
            s.append("+SessionParam:");
            s.append(targetSessionParam);
            // Unboxes the append flag, which both factories set whenever the target is
            // SESSION_PARAMETER. Example: "SessionParam:cart ->
            // Param:in+SessionParam:cart(append)".
            if (appendToTargetSession) {
                s.append("(append)");
            }
            break;
        case VARIABLE:
            s.append("Var:");
            s.append(targetParam);
            break;
        case PASSED:
            s.append("Passed:");
            s.append(targetParam);
            break;
        default:
            break;
        }
        return s.toString();
    }

    // ~ Inner Classes
    // =================================================================================================================

    /**
     * Represent a {@link ParameterBindingInfo} compared without its source component id.
     */
    public static final class LogicBindingKey {
        /**
         * The only state of the key. Fields are read from the owner at comparison time, so the key
         * needs no copy of its own.
         */
        private final ParameterBindingInfo owner;

        private LogicBindingKey(ParameterBindingInfo owner) {
            this.owner = owner;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof LogicBindingKey)) {
                return false;
            }
            final LogicBindingKey that = (LogicBindingKey) obj;
            // Delegates with logic=true, comparing everything except the source component id; the
            // flow ids are compared in neither mode.
            return equalsInternal(this.owner, that.owner, true);
        }

        @Override
        public int hashCode() {
            return hashCodeInternal(this.owner, true);
        }

        @Override
        public String toString() {
            return "LogicBindingKey{" + owner + "}";
        }
    }

}
