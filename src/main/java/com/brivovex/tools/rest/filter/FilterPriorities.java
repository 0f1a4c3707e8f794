package com.brivovex.tools.rest.filter;

/**
 * REST filter priorities for the framework. Lower number means the filter is
 * executed first on incoming requests. The order of filters are (for incoming
 * requests): 1) Logging request info 2) Setting no-cache in response header 3)
 * Setting CORS related stuff 4) Database access 5) Access control based on
 * user credentials 6) ...The actual JAX-RS resource
 */
public interface FilterPriorities {
  int LOGGING_FILTER_PRIORITY = 50;
  int NO_CACHE_PRIORITY = 75;
  int CORS_FILTER_PRIORITY = 100;
  /**
   * A value between 100 and 1000, such as 500, runs a filter after CORS handling and before
   * database access.
   */
  int DATABASE_FILTER_PRIORITY = 1000;
  int USER_ACCESS_PRIORITY = 2000;
}
