create table users(UserID text);
