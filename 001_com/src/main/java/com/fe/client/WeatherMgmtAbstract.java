package com.fe.client;

public abstract class WeatherMgmtAbstract {

	protected abstract String getDB();

	protected abstract String getTsuffix();
}
