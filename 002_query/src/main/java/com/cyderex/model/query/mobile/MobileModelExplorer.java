package com.cyderex.model.query.mobile;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.transform.groovy.mixin.MixinConverter;
import com.cyderex.commons.transform.groovy.mixin.MixinMethod;
import com.cyderex.model.domain.UserServiceOperationType;
import com.cyderex.model.elements.MElements;
import com.cyderex.model.elements.MasterPanelElements;
import com.cyderex.model.elements.UserServiceOperationElements;
import com.cyderex.model.elements.UserServicesElements;
import com.cyderex.model.elements.WebProjectElements;
import com.cyderex.model.mobile.elements.AppViewElements;
import com.cyderex.model.mobile.elements.ScreenElements;
import com.cyderex.model.mobile.elements.ScreenSetElements;
import com.cyderex.model.query.AbstractInteractionModelExplorer;
import com.cyderex.model.query.cache.Cache;
import com.cyderex.model.query.elements.AbstractDetailer;
import com.cyderex.model.query.mixin.OptionalToNullable;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.dom4j.Element;

/**
 * The {@link Explorer} for mobile models.
 */
public final class MobileModelExplorer extends AbstractInteractionModelExplorer<MobileExplorer> {

  private final ScreenPropagationExplorer screenPropagationExplorer;

  /**
   * Fixed sets of resource bundle keys, built once at class load; the immutable builders keep them
   * read-only and drop duplicate entries.
   */
  private static final Set<String> GENERIC_BUNDLE_KEYS;

  private static final Set<String> NOTIFICATIONS_BUNDLE_KEYS;

  private static final Set<String> VALIDATION_BUNDLE_KEYS;

  static {
    // Keys for dialog buttons and titles, the empty component message, back and home events, and
    // login, reset and network dialogs.
    ImmutableSet.Builder<String> set = ImmutableSet.builder();

    set.add("dialog.button.Cancel");
    set.add("dialog.button.Continue");
    set.add("dialog.button.Exit");
    set.add("dialog.button.OK");
    set.add("dialog.button.Reset");
    set.add("dialog.button.Retry");
    set.add("dialog.title.error");
    set.add("dialog.title.warning");
    set.add("emptyComponentMessage");
    set.add("event.Back");
    set.add("event.Home");
    set.add("loginDialog.title");
    set.add("update.loginDialog.message");
    set.add("update.resetDialog.message");
    set.add("update.networkDialog.message");

    GENERIC_BUNDLE_KEYS = set.build();
  }

  static {
    // Keys for progress and error notifications covering activity, login, synchronization, updates
    // and blob opening.
    ImmutableSet.Builder<String> set = ImmutableSet.builder();

    set.add("notification.activityProgress");
    set.add("notification.blobOpenError");
    set.add("notification.genericError");
    set.add("notification.loginProgress");
    set.add("notification.synchronizationError");
    set.add("notification.synchronizationForbidden");
    set.add("notification.synchronizationNetworkError");
    set.add("notification.synchronizationNetworkUnavailable");
    set.add("notification.synchronizationProgress");
    set.add("notification.updateError");
    set.add("notification.updateProgress");

    NOTIFICATIONS_BUNDLE_KEYS = set.build();
  }

  static {
    // Keys for type validation messages, one per checked value type: float, integer, decimal,
    // date, time and timestamp.
    ImmutableSet.Builder<String> set = ImmutableSet.builder();

    set.add("typeValidation.float");
    set.add("typeValidation.integer");
    set.add("typeValidation.decimal");
    set.add("typeValidation.date");
    set.add("typeValidation.time");
    set.add("typeValidation.timestamp");

    VALIDATION_BUNDLE_KEYS = set.build();
  }

  /* package */ MobileModelExplorer(MobileExplorer explorer) {
    super(explorer);

    // Built from the owning mobile explorer, not from this instance, so it shares that explorer's
    // context.
    this.screenPropagationExplorer = new ScreenPropagationExplorer(explorer);
  }

  /**
   * Obtains the {@link Explorer} for screen propagation.
   * 
   * @see MobileModelExplorer#screenPropagation()
   */
  @Override
  public ScreenPropagationExplorer panelPropagation() {
    // Delegates so the inherited panel accessor and the screen-specific one always return the same
    // explorer.
    return screenPropagation();
  }

  /**
   * Obtains the {@link Explorer} for the propagation of screens.
   */
  public ScreenPropagationExplorer screenPropagation() {
    return screenPropagationExplorer;
  }

  /**
   * Obtains all the mobile elements protected by access control.
   * 
   * @return A {@link Collection} of zero or more {@link Element}s
   */
  @MixinMethod(documented = true)
  public Collection<Element> getAllProtectedElements() {
    // Read from the context index; may be empty when nothing is protected.
    return context.getIndex().getAllProtectedElements();
  }

  /**
   * Obtains all the top screens in the mobile model.
   */
  @MixinMethod(documented = true)
  public Collection<Element> getAllScreens() {
    // Top screens are the index's top primary panels, so nested screens are not included.
    return context.getIndex().getAllTopPrimaryPanels();
  }

  /**
   * Obtains all the top toolbars in the mobile model.
   */
  @MixinMethod(documented = true)
  public boolean isHomeElementPlaceholderNeverUsed() {
    // Always false, whatever the model contains.
    return false;
  }

  @Override
  @MixinMethod(documented = true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getEffectiveLocalizedElement(final Element element) {
    MElements.checkArgument(element);
    if ("true".equals(element.attributeValue("localized"))) {
      return Optional.of(element);
    } else {
      Element parent = element.getParent();
      if (parent != null) {
        return getEffectiveLocalizedElement(parent);
      }
    }
    return Optional.absent();
  }

  /**
   * Collects the toolbars placed directly in the app view, screen sets and screens enclosing the
   * element (the element itself included), outermost first. A toolbar, being a master panel
   * itself, has none.
   */
  @Override
  public Collection<Element> getEffectiveMasterPanels(Element element) {
    MElements.checkArgument(element);
    if (MasterPanelElements.is(element)) {
      return ImmutableList.of();
    }
    List<Element> toolbars = Lists.newArrayList();
    for (Element temp = element; temp != null; temp = temp.getParent()) {
      if (AppViewElements.is(temp) || ScreenSetElements.is(temp) || ScreenElements.is(temp)) {
        // Inserted at the front, so the list ends up ordered outermost first.
        toolbars.addAll(0, Elements.elements(temp, "Toolbar"));
      }
    }
    return ImmutableList.copyOf(toolbars);
  }

  /**
   * Obtains the local identifiers of the native plugin instances required by a component or event,
   * as answered by its detailer. Cached per element.
   */
  @MixinMethod
  public List<String> getRequiredNativePluginInstanceIdentifiers(Element element) {
    return cache.get(element, new Cache.Initializer1<Element, List<String>>() {
      @Override
      public List<String> init(Element element) {
        AbstractDetailer detailer = doGetDetailer(element);
        Preconditions.checkArgument(detailer instanceof MobileDetailerAnnex,
            "Cannot require native plugins - %s", element);
        return ImmutableList.copyOf(
            ((MobileDetailerAnnex) detailer).getRequiredNativePluginInstanceIdentifiers());
      }
    });
  }

  /**
   * Obtains the action definition referenced by the login operation of the domain model user
   * services, absent when there is no such operation or it references no definition.
   */
  @MixinMethod(documented = true)
  @MixinConverter(OptionalToNullable.class)
  public Optional<Element> getLoginActionDefinition() {
    Element domainModel = WebProjectElements.getDomainModel(context.getProject()).orNull();
    Element userServices = domainModel != null ? domainModel.element("UserServices") : null;
    if (userServices != null) {
      for (Element operation : UserServicesElements.getUserServiceOperations(userServices)) {
        if (UserServiceOperationElements.getType(operation) == UserServiceOperationType.LOGIN) {
          return explorer.getByIdOptional(operation, "definition");
        }
      }
    }
    return Optional.absent();
  }

  @Override
  public Set<String> getGenericBundleKeys() {
    return GENERIC_BUNDLE_KEYS;
  }

  @Override
  public Set<String> getNotificationsBundleKeys() {
    return NOTIFICATIONS_BUNDLE_KEYS;
  }

  @Override
  public Set<String> getValidationBundleKeys() {
    return VALIDATION_BUNDLE_KEYS;
  }
}
