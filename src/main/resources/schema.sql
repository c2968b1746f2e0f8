create table if not exists parametres (
  identifiant varchar(255) not null,
  valeur varchar(255),
  module varchar(255) not null,
  primary key (identifiant, module)
);
