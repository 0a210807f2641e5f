// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher): the job handed to a JobService.
package com.firebase.jobdispatcher;

/**
 * Empty here; the library's JobParameters declares getTag, getExtras and more.
 */
public interface JobParameters {
}
