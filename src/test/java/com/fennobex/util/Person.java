/*
 * Plain bean with a name, an age, a birth date and a friend of the same type, so tests can follow
 * a nested path such as friend.name; the no-argument constructor lets the populate and
 * deserialisation helpers create it.
 */
package com.fennobex.util;

import java.util.Date;

/**
 * A project bean for the bean and serialisation tests.
 */
public class Person {
	private String name;
	/**
	 * Age is an Integer, so an unset age reads as null rather than 0.
	 */
	private Integer age;
	private Date born;
	private Person friend;

	public Person() {
	}

	public Person(String name, Integer age) {
		this.name = name;
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Date getBorn() {
		return born;
	}

	public void setBorn(Date born) {
		this.born = born;
	}

	public Person getFriend() {
		return friend;
	}

	public void setFriend(Person friend) {
		this.friend = friend;
	}
}
