/*
 * Bill acceptor hardware choices: None, Unknown or Mei.
 */
package com.zenderio.mobile.android.api.enums;

public enum HardwareBillAcceptor
{
	None, Unknown, Mei
}
