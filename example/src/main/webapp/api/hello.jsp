<%@ page contentType="application/json;charset=UTF-8" %>{"message":"hello, the token was accepted"}
