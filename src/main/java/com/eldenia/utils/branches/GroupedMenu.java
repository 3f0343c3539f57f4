package com.eldenia.utils.branches;

/**
 * Empty class that hasGroupedMenu in JMTBranches looks up by name: with it the home screen
 * shows its menu in tabs (project, setup, survey, COGO).
 */
public class GroupedMenu {
}
