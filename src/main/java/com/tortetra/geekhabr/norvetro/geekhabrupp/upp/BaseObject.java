package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import java.io.Serializable;

/**
 * Общий родительский объект.
 */
public class BaseObject implements Serializable {
}
