/*
 * Unwraps a server reply whose DATA_CONTENT holds an encoded JSON payload and whose DATA_TYPE says
 * whether that payload is data or an error. Each of the three read methods decodes DATA_CONTENT
 * with Base64Util. An EXCEPTION payload becomes a thrown Exception. Otherwise a method returns the
 * payload parsed by JSON.parse, bound to a given class, or as decoded text. An empty DATA_CONTENT
 * gives null from all three.
 */
package com.valritia.productions.gardenworld.maap.common.io;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valritia.productions.gardenworld.maap.common.Base64Util;
import com.valritia.productions.gardenworld.maap.utils.StringUtils;

import java.io.Serializable;
import java.util.Map;

public class WebserviceResponse implements Serializable{
		private static final long serialVersionUID = -4313107994226457678L;
	  	
		@JSONField(name="DATA_CONTENT") private String dataContent;
		
		@JSONField(name="DATA_TYPE")protected GenericIoDataType dataType;
		
		private Object concreteDataObject;//真正的数据
		

		public void setConcreteDataObject(Object concreteDataObject) {
			this.concreteDataObject = concreteDataObject;
		}

		public GenericIoDataType getDataType() {
			return dataType;
		}

		public void setDataType(GenericIoDataType responseType) {
			this.dataType = responseType;
		}

		/**
		 * Returns the decoded JSON parsed by JSON.parse, so the caller gets whatever structure the
		 * text holds, such as a map or a list.
		 */
		public Object getConcreteDataObject() throws Exception {
			if(StringUtils.isEmpty(dataContent)){
				concreteDataObject =null;
				return concreteDataObject;
			}else{
				String content = Base64Util.decode(dataContent);
				if(GenericIoDataType.EXCEPTION == dataType){
					 // The MESSAGE entry becomes the exception text: a payload of
					 // {"MESSAGE":"timeout"} throws Exception("timeout"), and a payload without
					 // that key throws one with an empty message.
					 Map<String,String> dataMap = JSON.parseObject(content,Map.class);
					 throw new Exception(dataMap.containsKey("MESSAGE")?dataMap.get("MESSAGE"):"");
				}else{
					return JSON.parse(content);
				}
			}
		}
		
		/**
		 * Takes the same steps as the untyped reader, but binds the payload to cls.
		 */
		public <T> T getConcreteDataObject(Class<T> cls) throws Exception {
			if(StringUtils.isEmpty(dataContent)){
				concreteDataObject =null;
				return (T) concreteDataObject;
			}else{
				String content = Base64Util.decode(dataContent);
				if(GenericIoDataType.EXCEPTION == dataType){
					 Map<String,String> dataMap = JSON.parseObject(content,Map.class);
					 throw new Exception(dataMap.containsKey("MESSAGE")?dataMap.get("MESSAGE"):"");
				}else{
				return JSON.parseObject(content,cls);
				}
				
			}
		}
		
		/**
		 * Returns the decoded text itself; it is parsed only when DATA_TYPE is EXCEPTION.
		 */
		public String getConcreteOtherDataObject() throws Exception {
			String content=null;
			if(StringUtils.isEmpty(dataContent)){
				concreteDataObject =null;
				return content;
			}else{
				content = Base64Util.decode(dataContent);
				if(GenericIoDataType.EXCEPTION == dataType){
					Map<String,String> dataMap = JSON.parseObject(content,Map.class);
					throw new Exception(dataMap.containsKey("MESSAGE")?dataMap.get("MESSAGE"):"");
				}else{
					
					return content;
				}
				
			}
		}

		public String getDataContent() {
			return dataContent;
		}

		public void setDataContent(String dataContent) {
			this.dataContent = dataContent;
		}
	}
