/*
 * Common base type for template entries; Road tells the kinds apart with instanceof.
 */
package com.eldenia.survey.alignements;

public abstract class TemplateItem
{
}
