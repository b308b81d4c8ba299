package com.priretec.onepass.fido.uaf.util;

import com.priretec.onepass.fido.uaf.protocol.UAFObject;

import java.util.ArrayList;
import java.util.Arrays;

public class UAFArray
{
	public static UAFObject[] appendObject(UAFObject obj, UAFObject[] objs)
	{	
    	ArrayList<UAFObject> list = new ArrayList<UAFObject>( Arrays.asList(objs) );
    	
    	list.add( obj );
    	
    	objs = list.toArray( new UAFObject[list.size()] );
    	
    	return objs;
	}
	
	public static Object[] appendElement(Object obj, Object[] objs)
	{
		//java.util.Arrays.asList will create a different type of list than what you originally started with.
		//The object that it returns is an array backed list meaning that if you modified the list it would modify the array. 
		//But if you do things like remove/add it will throw an exception.
		//It doesn't have all of the certain behavior of a list that you started with.
		
    	ArrayList<Object> list = new ArrayList<Object>( Arrays.asList(objs) );
    	
    	list.add( obj );
    	
    	objs = list.toArray( new Object[list.size()] );
    	
    	return objs;
	}
	
}
