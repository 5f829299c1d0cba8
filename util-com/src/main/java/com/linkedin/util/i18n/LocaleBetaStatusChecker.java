package com.linkedin.util.i18n;

/**
 * Formerly decided the beta status of locales; no longer supported (see
 * <code>LocaleManager.Config.setLocaleBetaStatusChecker</code>).
 */
public interface LocaleBetaStatusChecker
{
}
