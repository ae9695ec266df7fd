/*
 * Synthetic element names. WR_COLLECTOR_PARAMETER shares its value, "Parameter", with
 * ElementNames.PARAMETER.
 */
package com.cyderex.model;

/**
 * Synthetic model element names.
 */
public interface SynthElementNames {

  String SERVLETS_BAG = "Servlets";
  
  String JOB_SCHEDULER = "JobScheduler";

  String WR_CHAIN_COLLECTOR = "WRChainCollector";

  String WR_PAGE_COLLECTOR = "WRPageCollector";

  String WR_COLLECTOR_PARAMETER = "Parameter";

}
