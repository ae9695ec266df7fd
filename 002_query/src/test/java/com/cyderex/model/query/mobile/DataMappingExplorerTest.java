/*
 * Checks DataMappingExplorer on two mobile models, the mobile sample and domainmodels/mobile.xml.
 * It covers whether classes, attributes, roles and associations are server mapped, for any or for
 * named service methods, the mapped resource and property names, the remote oid and timestamp
 * attributes, tracked attributes and roles, and synchronization policies. Some failures surface
 * directly, others wrapped in CacheInitializationException, whose cause is checked.
 */
package com.cyderex.model.query.mobile;

import static com.cyderex.model.query.TestModels.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.dom4j.Element;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.cyderex.model.ProjectType;
import com.cyderex.model.domain.ServiceMethodType;
import com.cyderex.model.mobile.domain.SynchronizationPolicy;
import com.cyderex.model.mobile.problems.MissingServerMappingException;
import com.cyderex.model.problems.MalformedModelException;
import com.cyderex.model.query.TestModels;
import com.cyderex.model.query.cache.CacheInitializationException;

/**
 * Mobile server mapping and synchronization policy, on the mobile sample and on
 * domainmodels/mobile.xml.
 */
public class DataMappingExplorerTest {

  /**
   * Both models are read for each test instance and viewed through asMobile.
   */
  private final MobileExplorer sample = TestModels.explorer(ProjectType.MOBILE, "mobile/project.xml").asMobile();
  private final MobileExplorer mob = TestModels.explorer(ProjectType.MOBILE, "domainmodels/mobile.xml").asMobile();


  /**
   * Looks up an element of the mob model by id.
   */
  private Element mob(String id) {
    return mob.getById(id);
  }

  @Test
  public void mobileServerMapping() throws Exception {
    DataMappingExplorer mapping = sample.dataMapping();
    Element customer = sample.getById("cls1");
    // cls1 is mapped for UPDATE; cls2 is not mapped when no method is named.
    assertTrue(mapping.isServerMappedDomainClass(customer, ServiceMethodType.UPDATE));
    assertFalse(mapping.isServerMappedDomainClass(sample.getById("cls2")));
    assertEquals("/api/customers", mapping.getMappedServerResource(customer));
    assertTrue(mapping.isServerMappedAssociation(sample.getById("as1")));
    // The script reads a mapped property name as a plain string.
    assertEquals("username", sample.evaluateScript("getMappedServerProperty(getById('mUsername'))",
        ImmutableMap.<String, Object>of()));
  }

  @Test
  public void attributesAreMappedByServerAttribute() {
    DataMappingExplorer mapping = mob.dataMapping();
    assertTrue(mapping.isServerMappedAttribute(mob("cName")));
    assertEquals("fullName", mapping.getMappedServerProperty(mob("cName")));
    assertEquals("orders", mapping.getMappedServerProperty(mob("rOrders")));
    try {
      // cYield has no server property, and asking for one fails with IllegalArgumentException.
      mapping.getMappedServerProperty(mob("cYield"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // The role rCust fails the same way, while rOrders has a property.
      mapping.getMappedServerProperty(mob("rCust"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void serverMappingDependsOnClassesAndTheirMethods() {
    DataMappingExplorer mapping = mob.dataMapping();
    // MUser is mapped, but for no specific method
    assertTrue(mapping.isServerMappedDomainClass(mob("MUser")));
    // Once a method is named, MUser no longer counts as mapped.
    assertFalse(mapping.isServerMappedDomainClass(mob("MUser"), ServiceMethodType.READ));
    // cust is not mapped for CREATE and DELETE named together.
    assertFalse(mapping.isServerMappedDomainClass(mob("cust"), ServiceMethodType.CREATE, ServiceMethodType.DELETE));
    try {
      // Without a resource, getMappedServerResource throws MissingServerMappingException directly,
      // while the method check below reports the same problem wrapped in
      // CacheInitializationException.
      mapping.getMappedServerResource(mob("noRes"));
      fail();
    } catch (MissingServerMappingException expected) {
    }
    try {
      mapping.isServerMappedDomainClass(mob("noRes"), ServiceMethodType.READ);
      fail();
    } catch (CacheInitializationException expected) {
      assertTrue(expected.getCause() instanceof MissingServerMappingException);
    }
    try {
      // loc is not server mapped, so asking for its resource is an illegal argument.
      mapping.getMappedServerResource(mob("loc"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // a role is mapped by the class it leaves; the association by either role
    assertTrue(mapping.isServerMappedRole(mob("rOrders"), ServiceMethodType.UPDATE));
    assertFalse(mapping.isServerMappedRole(mob("rCust")));
    // asCO is mapped for UPDATE but not for DELETE.
    assertTrue(mapping.isServerMappedAssociation(mob("asCO"), ServiceMethodType.UPDATE));
    assertFalse(mapping.isServerMappedAssociation(mob("asCO"), ServiceMethodType.DELETE));
    // special attributes follow the supported methods
    assertEquals("cRemote", mapping.getRemoteOidAttribute(mob("cust")).get().attributeValue("id"));
    assertEquals("cUpd", mapping.getUpdateTimestampAttribute(mob("cust")).get().attributeValue("id"));
    assertFalse(mapping.getCreateTimestampAttribute(mob("cust")).isPresent());
    assertEquals("oCre", mapping.getCreateTimestampAttribute(mob("ord")).get().attributeValue("id"));
    // For the unmapped loc the remote oid is absent rather than an error.
    assertFalse(mapping.getRemoteOidAttribute(mob("loc")).isPresent());
    try {
      // For ord the same lookup throws MalformedModelException instead of returning absent.
      mapping.getRemoteOidAttribute(mob("ord"));
      fail();
    } catch (MalformedModelException expected) {
    }
    // tracking: the remote oid cannot change, and only foreign-key roles are tracked
    assertEquals(Arrays.asList("cName"), ids(mapping.getLocalTrackedAttributes(mob("cust"))));
    assertEquals(Arrays.asList(), ids(mapping.getLocalTrackedAttributes(mob("ord"))));
    // ord tracks rCust both locally and remotely; cust tracks no outgoing roles.
    assertEquals(Arrays.asList("rCust"), ids(mapping.getLocalTrackedOutgoingRoles(mob("ord"))));
    assertEquals(Arrays.asList("rCust"), ids(mapping.getRemoteTrackedOutgoingRoles(mob("ord"))));
    assertEquals(Arrays.asList(), ids(mapping.getLocalTrackedOutgoingRoles(mob("cust"))));
    // rOrders is weak and rCust is a foreign-key role, matching which of them is tracked above.
    assertTrue(mapping.isWeakRole(mob("rOrders")));
    assertTrue(mapping.isForeignKeyRole(mob("rCust")));
  }

  @Test
  public void mobileSynchronizationPolicy() throws Exception {
    DataMappingExplorer mapping = sample.dataMapping();
    // cls1 synchronizes on startup and on reopen, every 30.
    SynchronizationPolicy customers = mapping.getSynchronizationPolicy(sample.getById("cls1"));
    assertTrue(customers.isOnStartup());
    assertTrue(customers.isOnReopen());
    assertEquals(Integer.valueOf(30), customers.getInterval().get());
    // Script property access reads the policy's onStartup getter; for MRole it is false.
    assertEquals(Boolean.FALSE, sample.evaluateScript("getSynchronizationPolicy(getById('MRole')).onStartup",
        ImmutableMap.<String, Object>of()));
  }

  @Test
  public void synchronizationPolicyIsInheritedAndFlagsHaveAnOrder() {
    DataMappingExplorer mapping = mob.dataMapping();
    // mapped classes: the startup default, the package's periodic policy, own flags first
    assertEquals("startup", describe(mapping.getSynchronizationPolicy(mob("cust"))));
    // per keeps startup and adds periodically with an interval of 15.
    assertEquals("startup periodically 15", describe(mapping.getSynchronizationPolicy(mob("per"))));
    assertEquals("manual", describe(mapping.getSynchronizationPolicy(mob("man"))));
    // reo prints its interval of 0, so a zero interval still counts as present.
    assertEquals("startup onReopen 0", describe(mapping.getSynchronizationPolicy(mob("reo"))));
    // unmapped classes only know the manual flag
    assertEquals("", describe(mapping.getSynchronizationPolicy(mob("loc"))));
    assertEquals("manual", describe(mapping.getSynchronizationPolicy(mob("locMan"))));
    try {
      // bad's policy is malformed, and the error comes wrapped in CacheInitializationException.
      mapping.getSynchronizationPolicy(mob("bad"));
      fail();
    } catch (CacheInitializationException expected) {
      assertTrue(expected.getCause() instanceof MalformedModelException);
    }
  }

  /**
   * Lists the set flags in the fixed order manual, startup, periodically, onReopen, then the
   * interval if present; each part starts with a space and trim drops the leading one, so a policy
   * with nothing set gives the empty string, and manual plus interval 5 gives "manual 5".
   */
  private static String describe(SynchronizationPolicy policy) {
    return ((policy.isManual() ? " manual" : "") + (policy.isOnStartup() ? " startup" : "")
        + (policy.isPeriodically() ? " periodically" : "") + (policy.isOnReopen() ? " onReopen" : "")
        + (policy.getInterval().isPresent() ? " " + policy.getInterval().get() : "")).trim();
  }
}
