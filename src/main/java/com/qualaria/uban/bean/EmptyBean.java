package com.qualaria.uban.bean;

/**
* @ClassName: EmptyBean 
* @Description: 什么都没有的Bean
*/
public class EmptyBean {

}
