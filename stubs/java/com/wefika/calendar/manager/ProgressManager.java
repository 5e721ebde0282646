// Stand-in for com.wefika.calendar.manager.ProgressManager: the app only declares a field of this type.
package com.wefika.calendar.manager;

public class ProgressManager {
}
