/*
 * Class with no fields or methods; the starter registers it as the languageAllowTemplate bean.
 */
package com.spring.boxes.dollar.support.rule.key;

public class LanguageAllowTemplate {
}
